package com.dratazo.model;

/**
 * Reply of a rewarded task; no field of it is read.
 */
public class RewardResult
{
}
