/*
 * Hands the game screen the repository's gas-level LiveData and forwards drive() to it, keeping no
 * state of its own, so view models built on one repository all see the same level; the nested
 * factory is how ViewModelProvider gets one built around a given repository.
 */
package com.quametro.dbt;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * The game screen's model: the gas level the layout shows, and driving.
 */
public class GameViewModel extends ViewModel {
    private final TrivialDriveRepository trivialDriveRepository;

    public GameViewModel(TrivialDriveRepository trivialDriveRepository) {
        this.trivialDriveRepository = trivialDriveRepository;
    }

    public LiveData<Integer> getGasTankLevel() {
        return trivialDriveRepository.getGasTankLevel();
    }

    public void drive() {
        trivialDriveRepository.drive();
    }

    public static class GameViewModelFactory implements ViewModelProvider.Factory {
        private final TrivialDriveRepository trivialDriveRepository;

        public GameViewModelFactory(TrivialDriveRepository trivialDriveRepository) {
            this.trivialDriveRepository = trivialDriveRepository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a GameViewModel whatever class is asked for; the unchecked cast holds only
            // when modelClass is GameViewModel.
            return (T) new GameViewModel(trivialDriveRepository);
        }
    }
}
