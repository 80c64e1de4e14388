/*
 * Keeps process-wide settings in static fields, read and changed through static getters and
 * setters. The build flag is a final constant set to INTERNAL, so isInternalVersion always returns
 * true. The two filters start at ALL and WITHOUT_FILTER and keep the value last set.
 */
package club.weldebex;

public class Configuration {
    private static final BuildVersion version = BuildVersion.INTERNAL;
    private static PrivateFilter filter = PrivateFilter.ALL;
    private static TaskFilterType taskFilter = TaskFilterType.WITHOUT_FILTER;

    public static boolean isInternalVersion() {
        return version == BuildVersion.INTERNAL;
    }

    public static PrivateFilter getFilter() {
        return filter;
    }

    public static void setFilter(PrivateFilter filter) {
        Configuration.filter = filter;
    }

    public static TaskFilterType getTaskFilter() {
        return taskFilter;
    }

    public static void setTaskFilter(TaskFilterType taskFilter) {
        Configuration.taskFilter = taskFilter;
    }

    private enum BuildVersion {
        PUBLIC, INTERNAL
    }

    public enum PrivateFilter {
        ALL, ASSIGNED, UNASSIGNED, PUBLIC_CAR
    }

    public enum TaskFilterType {
        /**
         * Each constant carries a fixed index, returned by index(): -1 for WITHOUT_FILTER and 0 to
         * 5 for the rest in declaration order.
         */
        WITHOUT_FILTER(-1), MISCELLANEOUS(0), WASHING(1), REFUELING(2), RELOCATION(3), MAINTENANCE(4), TIRE_FITTING(5);

        private final int index;

        TaskFilterType(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

}
