/*
 * Stand-in for the Facebook SDK's GraphResponse, which no registry here serves as a jar: the
 * response to a Graph request.
 */
package com.facebook;

public class GraphResponse {
}
