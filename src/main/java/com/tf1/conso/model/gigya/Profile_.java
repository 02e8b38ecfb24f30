package com.tf1.conso.model.gigya;

/**
 * The request's profile parameters; the app reads none of its fields.
 */
public class Profile_ {
}
