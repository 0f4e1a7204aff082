package com.dorvaren.asked;

public enum AppMode {
  Release(0)
  , QA(1);


  /**
   * Instantiates a new app mode.
   *
   * @param type the type
   */
  AppMode(int type) {
    this.type = type;
  }

  /**
   * Value of.
   *
   * @param type the type
   * @return the app mode
   */
  public static AppMode valueOf(int type) {
    switch (type) {
      case 1:
        return AppMode.QA;
    }
    return AppMode.Release;

  }

  /**
   * Gets the default.
   *
   * @return the default
   */
  public static AppMode getDefault() {
    return Release;
  }

  /** The type. */
  int type;

}
