/*
 * Shows dialogs one at a time by level, queueing the rest in a sorted set. current holds the
 * dialog on screen, and each dialog shown gets the shared dismiss listener, which then takes the
 * highest-ranked queued dialog and shows it. A new dialog with a higher level than the current one
 * dismisses and requeues it, while equal or lower levels wait.
 */
package com.selsaza.core.manager;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Comparator;
import java.util.TreeSet;

public class DialogQueueManager {

    public final int DEFAULT_LEVEL = 5;
    private Tree current;
    // 入队顺序, 同级别的 Dialog 按先后显示
    private int sequence;

    private class Tree {
        public int level;
        public Dialog dialog;
        public int order;

        public Tree(int level, Dialog dialog) {
            this.level = level;
            this.dialog = dialog;
            // sequence rises by one per node, recording arrival order for dialogs of equal level.
            this.order = sequence++;
        }
    }


    private TreeSet<Tree> tree = new TreeSet<>(new Comparator<Tree>() {
        @Override
        public int compare(Tree lhs, Tree rhs) {
            if (lhs.level != rhs.level) {
                return lhs.level - rhs.level;
            }
            // Within a level the earlier order sorts higher, so pollLast returns the highest level
            // and, among equals, the first queued; e.g. orders 3 and 5 at level 5 yield 3 first.
            // Distinct nodes never compare equal, so none are lost from the set.
            return Integer.compare(rhs.order, lhs.order);
        }
    });

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (current != null) {
                // The listener is cleared first so the closed dialog no longer drives the queue.
                current.dialog.setOnDismissListener(null);
                current = null;
            }
            if (!tree.isEmpty()) {
                current = tree.pollLast();
                current.dialog.setOnDismissListener(dismissListener);
                current.dialog.show();
            }
        }
    };

    /**
     * 插入到队列中显示 Dialog
     *
     * @param dialog
     */
    public void showDialog(Dialog dialog) {
        showDialog(DEFAULT_LEVEL, dialog);
    }

    /**
     * 插入到队列中显示 Dialog, 权重越大越先显示
     *
     * @param dialog
     */
    public void showDialog(int level, Dialog dialog) {
        Tree node = new Tree(level, dialog);
        if (current == null) {
            current = node;
            current.dialog.setOnDismissListener(dismissListener);
            current.dialog.show();
        } else {
            if (current.level < level) {
                // The listener is removed before dismissing so this dismiss does not pull the next
                // queued dialog; the preempted dialog is requeued and shows again later.
                current.dialog.setOnDismissListener(null);
                current.dialog.dismiss();
                tree.add(current);
                current = node;
                current.dialog.setOnDismissListener(dismissListener);
                current.dialog.show();
            } else {
                tree.add(node);
            }
        }
    }

}
