/*
 * Plain item id and count pair; the defaults, an empty id and zero, mark an empty slot.
 */
package com.example.examplemod;

public class RewardStackData {
    public String itemId = "";
    public int count = 0;

    public RewardStackData() {
    }

    public RewardStackData(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }
}
