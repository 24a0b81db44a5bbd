/*
 * Stand-in for the AT Internet tracker SDK's custom variable: an index, a value and its type.
 */
package com.atinternet.tracker;

public class CustomVar {
    public enum CustomVarType { App }

    final int index;
    final String value;
    final CustomVarType type;

    CustomVar(int index, String value, CustomVarType type) {
        this.index = index;
        this.value = value;
        this.type = type;
    }
}
