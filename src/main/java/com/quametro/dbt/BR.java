package com.quametro.dbt;

// Written by hand in the data-binding compiler's generated form: the variables fragment_game binds.
public class BR {
  public static final int _all = 0;

  public static final int gameFragment = 1;

  public static final int gasTankImages = 2;

  public static final int gvm = 3;
}
