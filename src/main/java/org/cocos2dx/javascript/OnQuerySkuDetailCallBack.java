package org.cocos2dx.javascript;

import org.cocos2dx.javascript.BaseGooglePay.ResponseCode;

import java.util.ArrayList;

 /**
  * Receives the result code and the product detail strings of a product query.
  */
 abstract class OnQuerySkuDetailCallBack {

    /**
     * 商品详情查询完成
     *
     * @param code 查询结果
     * @param data 查询到的数据
     */
    abstract void OnFinished(ResponseCode code, ArrayList<String> data);
}
