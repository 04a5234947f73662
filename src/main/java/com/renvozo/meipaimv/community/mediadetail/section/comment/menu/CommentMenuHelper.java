/*
 * Shows a dialog of comment actions built from CommentMenuItem entries; showCommentMenu offers a
 * single copy item. The open dialog is kept in a field, and showCommentMenu does nothing while
 * that field is set. The field is cleared by the dialog's dismiss listener or by dismiss.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.menu;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;

import java.util.ArrayList;

public class CommentMenuHelper {

    private AlertDialogFragment menuDialog;

    public CommentMenuHelper() {
    }

    /**
     * 显示弹窗菜单
     */
    private void showMenu(@NonNull FragmentActivity activity, @NonNull final ArrayList<CommentMenuItem> items) {
        // Labels follow the order of items, so a clicked position indexes items directly.
        final String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).getLabel();
        }

        // Closes any earlier dialog before the field is replaced.
        dismissMenu();
        menuDialog = new AlertDialogFragment.Builder(activity)
                .setItems(labels, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Positions outside the list are ignored.
                        if (0 <= position && position < items.size()) {
                            items.get(position).execute();
                        }
                    }
                }).create();
        menuDialog.show(activity.getSupportFragmentManager(), "CommentMenuOperator");
        // Clearing the field on dismiss lets showCommentMenu open a new dialog afterwards.
        menuDialog.setDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                menuDialog = null;
            }
        });
    }

    /**
     * 关闭弹窗菜单
     */
    private void dismissMenu() {
        if (menuDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state.
            menuDialog.dismissAllowingStateLoss();
            menuDialog = null;
        }
    }

    public void dismiss() {
        dismissMenu();
    }

    /**
     * 展示评论的弹窗菜单（复制评论）
     */
    public void showCommentMenu(@NonNull FragmentActivity activity, @NonNull CommentBean comment) {
        if (menuDialog == null) {
            final ArrayList<CommentMenuItem> items = new ArrayList<>();
            items.add(new CopyCommentItem(activity, comment));
            showMenu(activity, items);
        }
    }

}
