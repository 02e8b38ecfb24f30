package com.tf1.conso.followanalytics;

/**
 * The "aps" part of a push payload; the app reads none of its fields.
 */
public class Aps {
}
