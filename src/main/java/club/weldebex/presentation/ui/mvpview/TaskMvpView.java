/*
 * Task callbacks shared by the car list, path-to-car and rent control views.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;

/**
 * Does not extend MvpView, so it only takes effect mixed into a view interface that does.
 */
public interface TaskMvpView {

    void showAvailableTasksForCar(TasksListEntry tasksListEntry);
    void showAvailableTasksForCarError(int errorCode, String message);
    void beforeReleaseCar(TasksListEntry tasksListEntry);
    /**
     * Accept, cancel and finish identify the task by its int id, while starting a rent takes the
     * whole TaskEntry.
     */
    void acceptAvailableTask(int task_id);
    void cancelAcceptedTask(int task_id);
    void finishAcceptedTask(int task_id);
    void startRentForTask(TaskEntry task);
    void onTaskChanged(int task_id);
    void onErrorToast(String message);

}
