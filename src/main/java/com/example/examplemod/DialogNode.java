/*
 * Plain data holder for one dialog node. Every field is public and mutable, and the string fields
 * start empty so readers need no null check.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

public class DialogNode {
    public int id;
    public boolean isNpc;
    public String text = "";
    public boolean isQuest = false;
    public boolean afterQuest = false;
    public String afterQuestId = "";
    public boolean rewardDialogue = false;
    public String rewardQuestId = "";
    public boolean aggroNpcOnSelect = false;
    public List<Integer> links = new ArrayList<>();

    public DialogNode(int id, boolean isNpc) {
        this.id = id;
        this.isNpc = isNpc;
    }
}
