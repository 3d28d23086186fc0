package org.cocos2dx.javascript;

 /**
  * Called once a payment flow finishes, with its integer result code.
  */
 abstract class showPaymentCallBack {
    /**
     * 支付完成
     *
     * @param responseCode 结果代码
     */
    abstract void OnFinished(int responseCode);
}
