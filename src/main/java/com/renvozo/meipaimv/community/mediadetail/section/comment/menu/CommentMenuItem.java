/*
 * A menu entry: a label to show and an action to run when it is chosen.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.menu;

interface CommentMenuItem {

    /**
     * 菜单条目标签
     *
     * @return 标签
     */
    String getLabel();

    /**
     * 菜单条目命令执行
     */
    void execute();

}
