/*
 * Base result with a response code and an error message, serialised to JSON through GsonTool for
 * sending to Unity.
 */
package com.fenraren.result;

import com.fenraren.tool.GsonTool;

public class GameBillingResult {

    public int Code= 0;
    public String ErrorMessage;

    public GameBillingResult(int code, String msg){
        Code = code;
        ErrorMessage = msg;
    }

    public String getJson(){
       return GsonTool.toJson(this);
    }
}
