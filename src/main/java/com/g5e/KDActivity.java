package com.g5e;

/**
 * Base of the native activity.
 */
public class KDActivity extends KDBaseActivity
{
}
