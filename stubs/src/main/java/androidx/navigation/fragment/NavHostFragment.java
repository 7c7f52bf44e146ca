// Stand-in for androidx.navigation:navigation-fragment 2.3.x (not served): NavHostFragment. A Fragment
// that owns a NavHostController from the served navigation-runtime, with a FragmentNavigator that
// swaps destination fragments in this fragment's own view. In a layout it reads app:navGraph and
// app:defaultNavHost; Navigation.findNavController(activity, id) finds its controller on its view.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigation;

public class NavHostFragment extends Fragment implements NavHost {
    private static final String KEY_GRAPH_ID = "android-support-nav:fragment:graphId";
    private static final String KEY_NAV_CONTROLLER_STATE = "android-support-nav:fragment:navControllerState";
    private static final String KEY_DEFAULT_NAV_HOST = "android-support-nav:fragment:defaultHost";
    private static final String KEY_CONTAINER_ID = "android-support-nav:fragment:containerId";

    private NavHostController navController;
    private int graphId;
    private boolean defaultNavHost;
    private boolean primary;
    private int containerId;

    /** The NavController of the nearest NavHostFragment at or above the fragment, else of its view. */
    public static NavController findNavController(Fragment fragment) {
        Fragment f = fragment;
        while (f != null) {
            if (f instanceof NavHostFragment) {
                return ((NavHostFragment) f).getNavController();
            }
            Fragment primaryFragment = f.getParentFragmentManager().getPrimaryNavigationFragment();
            if (primaryFragment instanceof NavHostFragment) {
                return ((NavHostFragment) primaryFragment).getNavController();
            }
            f = f.getParentFragment();
        }
        View view = fragment.getView();
        if (view != null) {
            return Navigation.findNavController(view);
        }
        throw new IllegalStateException("Fragment " + fragment + " does not have a NavController set");
    }

    @Override
    public final NavController getNavController() {
        if (navController == null) {
            throw new IllegalStateException("NavController is not available before onCreate()");
        }
        return navController;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("navGraph".equals(name)) {
                graphId = attrs.getAttributeResourceValue(i, 0);
            } else if ("defaultNavHost".equals(name)) {
                defaultNavHost = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (defaultNavHost) {
            getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle navState = null;
        if (savedInstanceState != null) {
            navState = savedInstanceState.getBundle(KEY_NAV_CONTROLLER_STATE);
            if (savedInstanceState.getBoolean(KEY_DEFAULT_NAV_HOST, false)) {
                defaultNavHost = true;
                getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
            }
            graphId = savedInstanceState.getInt(KEY_GRAPH_ID, graphId);
            containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, 0);
        }
        if (containerId == 0) {
            int id = getId();
            containerId = id != 0 && id != View.NO_ID ? id : View.generateViewId();
        }
        navController = new NavHostController(context);
        navController.setLifecycleOwner(this);
        navController.setOnBackPressedDispatcher(requireActivity().getOnBackPressedDispatcher());
        navController.enableOnBackPressed(primary);
        navController.setViewModelStore(getViewModelStore());
        // Only the fragment navigator is registered here, so a dialog destination has no
        // navigator; the library's NavHostFragment also adds a DialogFragmentNavigator and builds
        // the fragment navigator through an overridable createFragmentNavigator().
        navController.getNavigatorProvider().addNavigator(
                new FragmentNavigator(context, getChildFragmentManager(), containerId));
        if (navState != null) {
            navController.restoreState(navState);
        }
        // The fragment's arguments are never read, so a graph id passed through them is ignored;
        // the library's NavHostFragment falls back to a graph id in its arguments when none was
        // inflated or saved.
        if (graphId != 0) {
            navController.setGraph(graphId);
        }
        // Child fragments are restored here, after the controller they may look up exists.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        primary = isPrimaryNavigationFragment;
        if (navController != null) {
            navController.enableOnBackPressed(isPrimaryNavigationFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(containerId);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, navController);
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent.getId() == getId()) {
                Navigation.setViewNavController(parent, navController);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle navState = navController.saveState();
        if (navState != null) {
            outState.putBundle(KEY_NAV_CONTROLLER_STATE, navState);
        }
        if (defaultNavHost) {
            outState.putBoolean(KEY_DEFAULT_NAV_HOST, true);
        }
        outState.putInt(KEY_GRAPH_ID, graphId);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }
}
