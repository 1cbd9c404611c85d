package com.quametro.dbt;

import android.app.Application;

/**
 * The app's Application: holds what lives for the whole process.
 */
public class TrivialDriveApplication extends Application {
    public final AppContainer appContainer = new AppContainer();

    public static class AppContainer {
        public final TrivialDriveRepository trivialDriveRepository = new TrivialDriveRepository();
    }
}
