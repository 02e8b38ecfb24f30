package com.tf1.conso.model.gigya;

/**
 * An entry of the request's plugin stack; the app reads none of its fields.
 */
public class PluginsStack {
}
