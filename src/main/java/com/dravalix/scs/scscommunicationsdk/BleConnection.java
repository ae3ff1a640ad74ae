package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.DoubleCheck;

/**
 * Every provider below is wrapped in DoubleCheck, so each factory runs at most once per
 * BleConnection and every later read returns that same instance.
 */
public final class BleConnection {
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

  public BleConnection(AppContextInfo contextArg) {
    selfRef = this;

        // No factory here takes another provider, only contextArg or nothing, so these assignments
        // can be reordered without changing results.
        contextProvider = DoubleCheck.a(new ContextProviderFactory(contextArg));
        stringProvider = DoubleCheck.a(new StringProviderFactory());
        sharedInstanceProvider = DoubleCheck.a(new SharedInstanceFactory(contextArg));
        booleanFalseOneProvider = DoubleCheck.a(new BooleanFalseFactoryOne());
        booleanFalseTwoProvider = DoubleCheck.a(new BooleanFalseFactoryTwo(contextArg));
        booleanFalseThreeProvider = DoubleCheck.a(new BooleanFalseFactoryThree(contextArg));
        booleanTrueTwoProvider = DoubleCheck.a(new BooleanTrueFactoryTwo(contextArg));
        booleanTrueOneProvider = DoubleCheck.a(new BooleanTrueFactoryOne(contextArg));
        booleanFalseFourProvider = DoubleCheck.a(new BooleanFalseFactoryFour());
        threeProvider = DoubleCheck.a(new ThreeProviderFactory());
        defaultSettingsProvider = DoubleCheck.a(new DefaultSettingsFactory(contextArg));
        assetManagerProvider = DoubleCheck.a(new AssetManagerFactory(contextArg));
        sessionManagerProvider = DoubleCheck.a(new SessionManagerFactory(contextArg));
        keyValueStoreProvider = DoubleCheck.a(new KeyValueStoreFactory(contextArg));
        responseParserProvider = DoubleCheck.a(new ResponseParserFactory());
        requestEncoderProvider = DoubleCheck.a(new RequestEncoderFactory(contextArg));
        libraryVerifierProvider = DoubleCheck.a(new LibraryVerifierFactory(contextArg));
  }
}
