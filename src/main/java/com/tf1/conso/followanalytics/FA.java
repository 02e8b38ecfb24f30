package com.tf1.conso.followanalytics;

/**
 * The "FA" part of a push payload; the app reads none of its fields.
 */
public class FA {
}
