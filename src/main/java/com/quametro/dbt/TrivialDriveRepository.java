package com.quametro.dbt;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * The game's state: the gas left in the tank, starting full.
 */
public class TrivialDriveRepository {
    public static final int GAS_TANK_MAX = 4;

    private final MutableLiveData<Integer> gasTankLevel = new MutableLiveData<>(GAS_TANK_MAX);

    public LiveData<Integer> getGasTankLevel() {
        return gasTankLevel;
    }

    // Uses one unit of gas while any is left
    public void drive() {
        int level = gasTankLevel.getValue();
        if (level > 0) {
            gasTankLevel.setValue(level - 1);
        }
    }
}
