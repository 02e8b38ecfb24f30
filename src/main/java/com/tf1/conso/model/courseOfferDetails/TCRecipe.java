package com.tf1.conso.model.courseOfferDetails;

import java.io.Serializable;

/**
 * A recipe attached to an offer; the app reads none of its fields.
 */
public class TCRecipe implements Serializable {
}
