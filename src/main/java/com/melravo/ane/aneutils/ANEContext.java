/*
 * An FREContext with no callable functions: getFunctions builds a new empty map on every call, and
 * dispose has nothing to release.
 */
package com.melravo.ane.aneutils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The helpers' own context: the package has no functions of its own, so its map is empty.
 */
public class ANEContext extends FREContext {

  @Override
  public Map<String, FREFunction> getFunctions() {
    return new HashMap<String, FREFunction>();
  }

  @Override
  public void dispose() { }
}
