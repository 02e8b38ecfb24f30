package com.tf1.conso.database;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.SerializableType;

import java.lang.reflect.Field;

/**
 * Stores a field as one serialized column, like DataType.SERIALIZABLE, and also accepts fields
 * declared with the List interface, whose values (ArrayList) are serializable.
 */
public class TCSerializableCollectionsType extends SerializableType {

    private static final TCSerializableCollectionsType singleton = new TCSerializableCollectionsType();

    public static TCSerializableCollectionsType getSingleton() {
        return singleton;
    }

    private TCSerializableCollectionsType() {
        super(SqlType.SERIALIZABLE, new Class<?>[0]);
    }

    @Override
    public boolean isValidForField(Field field) {
        return true;
    }
}
