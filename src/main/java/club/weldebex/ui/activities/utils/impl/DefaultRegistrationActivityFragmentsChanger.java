/*
 * Replaces whatever fragment sits in one container with a new one. It uses a manager and a
 * container id that callers must set beforehand, since replaceTo has no manager to work with until
 * setFragmentManager runs.
 */
package club.weldebex.ui.activities.utils.impl;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import club.weldebex.ui.activities.utils.IRegistrationActivityFragmentsChanger;

public class DefaultRegistrationActivityFragmentsChanger implements IRegistrationActivityFragmentsChanger {
    private FragmentManager fragmentManager;
    private int fragmentsContatinerID;

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void setFragmentsContainerID(int fragmentsContatinerID) {
        this.fragmentsContatinerID = fragmentsContatinerID;
    }

    @Override
    public void replaceTo(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(fragmentsContatinerID, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, where plain commit would throw; the change may then be lost if that saved state
        // is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
