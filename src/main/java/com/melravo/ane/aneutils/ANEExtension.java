/*
 * Entry point giving the runtime a new ANEContext for every context type; initialize and dispose
 * do nothing.
 */
package com.melravo.ane.aneutils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ANEExtension implements FREExtension {

  @Override
  public void initialize() { }

  @Override
  public FREContext createContext(String contextType) {
    return new ANEContext();
  }

  @Override
  public void dispose() { }
}
