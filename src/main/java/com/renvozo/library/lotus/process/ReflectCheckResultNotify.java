/*
 * Prints each report Lotus makes to standard output as one line: a label, the class or method
 * name, a slash, then the message.
 */
package com.renvozo.library.lotus.process;

/**
 * 用于返回检测结果的回调：
 * 1.检测到方法出现异常的时候的回调
 * 2.检测到类存在异常的时候的回调
 */
public class ReflectCheckResultNotify {
    public void onCheckClassFail(String className, String message) {
        System.out.println("onCheckClassFail : " + className + "/" + message);
    }

    public void onCheckMethodFail(String methodName, String message) {
        System.out.println("onCheckMethodFail : " + methodName + "/" + message);
    }

    public void onReturnDefaultValue(String methodName, String message) {
        System.out.println("onReturnDefaultValue : " + methodName + "/" + message);
    }
}
