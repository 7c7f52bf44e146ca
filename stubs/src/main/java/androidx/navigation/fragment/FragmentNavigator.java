// Stand-in for androidx.navigation:navigation-fragment 2.3.x (not served): FragmentNavigator, the
// Navigator for <fragment> destinations. Navigating replaces the fragment in the host's container
// (kept on the FragmentManager back stack after the first); popping goes back one fragment.
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import java.util.ArrayDeque;

/**
 * Shows <fragment> destinations by replacing the fragment in one container. navigate records each
 * destination id in a deque and names FragmentManager back-stack entries by depth and id, so
 * popBackStack can pop the matching entry; the deque is saved and restored as an int array.
 */
@Navigator.Name("fragment")
public class FragmentNavigator extends Navigator<FragmentNavigator.Destination> {
    private static final String TAG = "FragmentNavigator";
    private static final String KEY_BACK_STACK_IDS = "androidx-nav-fragment:navigator:backStackIds";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public FragmentNavigator(Context context, FragmentManager manager, int containerId) {
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    @Override
    public Destination createDestination() {
        return new Destination(this);
    }

    /**
     * navigatorExtras and the single-top flag of navOptions are ignored in this stub. The
     * library's navigate adds shared elements from FragmentNavigator.Extras, and for a single-top
     * repeat of the top destination it replaces that destination in place and returns null.
     */
    @Override
    public NavDestination navigate(Destination destination, Bundle args,
                                   NavOptions navOptions, Navigator.Extras navigatorExtras) {
        if (fragmentManager.isStateSaved()) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already saved its state");
            return null;
        }
        String className = destination.getClassName();
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), className);
        fragment.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (navOptions != null) {
            ft.setCustomAnimations(anim(navOptions.getEnterAnim()), anim(navOptions.getExitAnim()),
                    anim(navOptions.getPopEnterAnim()), anim(navOptions.getPopExitAnim()));
        }
        ft.replace(containerId, fragment);
        ft.setPrimaryNavigationFragment(fragment);
        int destId = destination.getId();
        if (!backStack.isEmpty()) {
            ft.addToBackStack(entryName(backStack.size() + 1, destId));
        }
        ft.setReorderingAllowed(true);
        ft.commit();
        backStack.add(destId);
        return destination;
    }

    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty()) {
            return false;
        }
        if (fragmentManager.isStateSaved()) {
            Log.i(TAG, "Ignoring popBackStack() call: FragmentManager has already saved its state");
            return false;
        }
        if (backStack.size() > 1) {
            fragmentManager.popBackStack(entryName(backStack.size(), backStack.peekLast()),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        backStack.removeLast();
        return true;
    }

    @Override
    public Bundle onSaveState() {
        Bundle b = new Bundle();
        int[] ids = new int[backStack.size()];
        int i = 0;
        for (Integer id : backStack) {
            ids[i++] = id;
        }
        b.putIntArray(KEY_BACK_STACK_IDS, ids);
        return b;
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        int[] ids = savedState != null ? savedState.getIntArray(KEY_BACK_STACK_IDS) : null;
        if (ids != null) {
            backStack.clear();
            for (int id : ids) {
                backStack.add(id);
            }
        }
    }

    private static int anim(int res) {
        return res != -1 ? res : 0;
    }

    private static String entryName(int index, int destId) {
        return index + "-" + destId;
    }

    /** A <fragment> destination: android:name is the Fragment class to show. */
    public static class Destination extends NavDestination {
        private String className;

        public Destination(Navigator<? extends Destination> fragmentNavigator) {
            super(fragmentNavigator);
        }

        @Override
        public void onInflate(Context context, AttributeSet attrs) {
            super.onInflate(context, attrs);
            TypedArray a = context.getResources().obtainAttributes(attrs, new int[]{android.R.attr.name});
            String name = a.getString(0);
            if (name != null) {
                setClassName(name);
            }
            a.recycle();
        }

        public final Destination setClassName(String className) {
            this.className = className;
            return this;
        }

        public final String getClassName() {
            if (className == null) {
                throw new IllegalStateException("Fragment class was not set");
            }
            return className;
        }
    }
}
