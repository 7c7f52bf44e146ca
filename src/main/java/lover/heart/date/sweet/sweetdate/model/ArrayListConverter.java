/*
 * greenDAO calls convertToDatabaseValue when writing and convertToEntityProperty when reading.
 * null passes through as null both ways, so a NULL column gives a null list, not an empty one.
 */
package lover.heart.date.sweet.sweetdate.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a list of strings in one TEXT column as a JSON array.
 */
public class ArrayListConverter implements PropertyConverter<ArrayList<String>, String> {

  private static final Gson GSON = new Gson();
  /**
   * The TypeToken keeps the String element type, so Gson builds an ArrayList<String> rather than a
   * raw list.
   */
  private static final Type LIST_TYPE = new TypeToken<ArrayList<String>>() { }.getType();

  @Override
  public ArrayList<String> convertToEntityProperty(String databaseValue) {
    return databaseValue == null ? null : GSON.<ArrayList<String>>fromJson(databaseValue, LIST_TYPE);
  }

  @Override
  public String convertToDatabaseValue(ArrayList<String> entityProperty) {
    return entityProperty == null ? null : GSON.toJson(entityProperty);
  }
}
