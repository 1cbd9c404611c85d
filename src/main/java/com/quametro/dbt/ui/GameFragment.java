/*
 * Shows the driving game screen through data binding. onCreateView inflates the layout and makes
 * the fragment its lifecycle owner. onViewCreated builds a GameViewModel from the application's
 * repository and hands it, the gas tank images and the fragment itself to the layout. Drive clicks
 * go to the view model, and purchase moves to the purchase screen.
 */
package com.quametro.dbt.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.quametro.dbt.GameViewModel;
import com.quametro.dbt.R;
import com.quametro.dbt.TrivialDriveApplication;
import com.quametro.dbt.databinding.FragmentGameBinding;

public class GameFragment extends Fragment {
    private final String TAG = GameFragment.class.getSimpleName();
    private FragmentGameBinding binding;
    private GameViewModel gameViewModel;

    public GameFragment() {
    }

    /**
     * Drive button clicked
     */
    public void drive() {
        Log.d(TAG, "Drive");
        gameViewModel.drive();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.v(TAG, "onCreateView");
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_game, container, false);
        // Lets LiveData bound in the layout update the views while the fragment is alive.
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated");

        GameViewModel.GameViewModelFactory viewModelFactory =
                new GameViewModel.GameViewModelFactory(
                        ((TrivialDriveApplication)getActivity().getApplication()).appContainer.trivialDriveRepository);
        gameViewModel =
                new ViewModelProvider(this, viewModelFactory).get(GameViewModel.class);

        TypedArray images =
                getResources().obtainTypedArray(R.array.gas_tank_images);

        // Set data binding variables in the layout
        binding.setGasTankImages(images);
        binding.setGvm(gameViewModel);
        // Passing the fragment lets layout expressions call drive and purchase.
        binding.setGameFragment(this);
    }

    public void purchase(View view) {
        NavController navController = Navigation.findNavController(view);
        // findNavController succeeds only if the view sits inside a navigation host.
        navController.navigate(R.id.action_gameFragment_to_makePurchaseFragment);
    }
}
