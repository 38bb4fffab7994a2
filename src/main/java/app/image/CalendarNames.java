/*
 * Looks up English short weekday names and full month names by index, and shifts weekday numbers
 * forward by one or two days.
 */
package app.image;

public final class CalendarNames {
    /**
     * Index 1 is Sun through 7 for Sat; indices 0, 8 and 9 give null, and any other index throws.
     */
    private static final String[] weekdayNames = new String[]{null, "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", null, null};
    /**
     * Zero-based, so 0 is January and 11 is December.
     */
    private static final String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    public static String weekdayName(final int n) {
        return weekdayNames[n];
    }

    public static String monthName(final int n) {
        return monthNames[n];
    }

    public static int shiftWeekday(final int n, final int n2) {
        int n3 = -1;
        if (n2 == 2) {
            // Examples: (5,2) gives 7, (6,2) gives 1, (7,2) gives 2, (7,1) gives 8. Any other n2
            // gives -1.
            n3 = n + 2;
            if (n3 > 7) {
                n3 -= 7;
            }
        }
        if (n2 == 1) {
            n3 = n + 1;
        }
        return n3;
    }
}
