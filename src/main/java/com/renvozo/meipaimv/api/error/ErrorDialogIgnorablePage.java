package com.renvozo.meipaimv.api.error;

/**
 * 用来标注对某些错误进行弹窗忽略的页面
 *
 */

public interface ErrorDialogIgnorablePage {

}
