/*
 * Reports the new-task guide as finished when the new_task_finish preference is true; otherwise it
 * falls back to AppDatabase.hasBreakGuide(-1).
 */
package com.elvelin.framework.guide;

import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.util.SellerPrefs;

public class NewTaskGuide {
    public static boolean isNewTaskFinished() {
        boolean isFinished = SellerPrefs.getInstance().getPrefs().getBoolean("new_task_finish", false);
        if (isFinished) {
            return true;
        }
        return AppDatabase.getInstance().hasBreakGuide(-1);
    }
}
