/*
 * Contract for swapping fragments in one container: set the manager and container id before any
 * replaceTo call.
 */
package club.weldebex.ui.activities.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface IRegistrationActivityFragmentsChanger {
    void setFragmentManager(FragmentManager fragmentManager);
    void setFragmentsContainerID(int id);
    void replaceTo(Fragment fragment);
}
