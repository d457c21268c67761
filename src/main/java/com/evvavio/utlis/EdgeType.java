/*
 * Names two edge kinds with fixed integer values: Start is 0, End is 1.
 */
package com.evvavio.utlis;

public enum EdgeType {
    Start(0), End(1);
    private int value;
    EdgeType(int _value)
    {
        this.value = _value;
    }
    public int getValue()
    {
        return value;
    }
}
