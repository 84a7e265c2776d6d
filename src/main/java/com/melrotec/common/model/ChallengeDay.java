/*
 * Holds a challenge day's number and whether it is completed.
 */
package com.melrotec.common.model;

public class ChallengeDay {

    public int number;
    public boolean completed;
}
