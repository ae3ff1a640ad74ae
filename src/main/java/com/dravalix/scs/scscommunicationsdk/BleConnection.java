/*
 * Builds a dependency component from an AppContextInfo. Each of its seventeen dependencies is
 * exposed through a Dagger DoubleCheck provider. DoubleCheck memoizes its delegate, so each
 * factory's value is created on the first get and the same object is returned afterwards for this
 * component instance. The constructor only wires the providers and creates no dependency itself.
 * Most of the factories capture the same contextArg.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.DoubleCheck;

public final class BleConnection {
  /**
   * Holds a reference to this same object.
   */
  public final BleConnection selfRef;

  public final DoubleCheck contextProvider;

  public final DoubleCheck stringProvider;

  public final DoubleCheck sharedInstanceProvider;

  public final DoubleCheck booleanFalseOneProvider;

  public final DoubleCheck booleanFalseTwoProvider;

  public final DoubleCheck booleanFalseThreeProvider;

  public final DoubleCheck booleanTrueTwoProvider;

  public final DoubleCheck booleanTrueOneProvider;

  public final DoubleCheck booleanFalseFourProvider;

  public final DoubleCheck threeProvider;

  public final DoubleCheck defaultSettingsProvider;

  public final DoubleCheck assetManagerProvider;

  public final DoubleCheck sessionManagerProvider;

  public final DoubleCheck keyValueStoreProvider;

  public final DoubleCheck responseParserProvider;

  public final DoubleCheck requestEncoderProvider;

  public final DoubleCheck libraryVerifierProvider;

  /**
   * Because every provider wraps a new factory object, nothing is shared between two BleConnection
   * instances; each instance caches its own values.
   */
  public BleConnection(AppContextInfo contextArg) {
    selfRef = this;

        // Cast to DoubleCheck so the fields keep the concrete memoizing type returned here for a
        // freshly built factory.
        contextProvider = (DoubleCheck) DoubleCheck.provider(new ContextProviderFactory(contextArg));
        stringProvider = (DoubleCheck) DoubleCheck.provider(new StringProviderFactory());
        sharedInstanceProvider = (DoubleCheck) DoubleCheck.provider(new SharedInstanceFactory(contextArg));
        booleanFalseOneProvider = (DoubleCheck) DoubleCheck.provider(new BooleanFalseFactoryOne());
        booleanFalseTwoProvider = (DoubleCheck) DoubleCheck.provider(new BooleanFalseFactoryTwo(contextArg));
        booleanFalseThreeProvider = (DoubleCheck) DoubleCheck.provider(new BooleanFalseFactoryThree(contextArg));
        booleanTrueTwoProvider = (DoubleCheck) DoubleCheck.provider(new BooleanTrueFactoryTwo(contextArg));
        booleanTrueOneProvider = (DoubleCheck) DoubleCheck.provider(new BooleanTrueFactoryOne(contextArg));
        booleanFalseFourProvider = (DoubleCheck) DoubleCheck.provider(new BooleanFalseFactoryFour());
        threeProvider = (DoubleCheck) DoubleCheck.provider(new ThreeProviderFactory());
        defaultSettingsProvider = (DoubleCheck) DoubleCheck.provider(new DefaultSettingsFactory(contextArg));
        assetManagerProvider = (DoubleCheck) DoubleCheck.provider(new AssetManagerFactory(contextArg));
        sessionManagerProvider = (DoubleCheck) DoubleCheck.provider(new SessionManagerFactory(contextArg));
        keyValueStoreProvider = (DoubleCheck) DoubleCheck.provider(new KeyValueStoreFactory(contextArg));
        responseParserProvider = (DoubleCheck) DoubleCheck.provider(new ResponseParserFactory());
        requestEncoderProvider = (DoubleCheck) DoubleCheck.provider(new RequestEncoderFactory(contextArg));
        libraryVerifierProvider = (DoubleCheck) DoubleCheck.provider(new LibraryVerifierFactory(contextArg));
  }
}
