/*
 * Maps JSON onto objects by reflection, driven by field annotations. JsonField fields are read
 * from a key, optionally reached through a slash-separated path of nested objects. JsonCollection
 * fields receive a parsed array, and ProductDetailsItemsList fields collect detail objects whose
 * keys come from Config. The string entry points catch parse and reflection errors, log them, and
 * return null or a partial list. The JSONObject overloads throw those errors to the caller, and
 * nested objects recurse through the same methods.
 */
package com.zalvivan.internetshop.utils;

import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.ProductDetailsItem;
import com.zalvivan.internetshop.utils.annotations.JsonCollection;
import com.zalvivan.internetshop.utils.annotations.JsonField;
import com.zalvivan.internetshop.utils.annotations.ProductDetailsItemsList;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

    public static <T> T parseJSON(String jsonString, Class<T> clazz) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            return parseJSON(jsonObject, clazz);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            L.e("parseJSON IllegalAccessException");
        } catch (InstantiationException e) {
            e.printStackTrace();
            L.e("parseJSON InstantiationException");
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("parseJSON JSONException");
        }
        return null;
    }

    /**
     * newInstance needs an accessible no-argument constructor on clazz.
     */
    public static <T> T parseJSON(JSONObject jsonObject, Class<T> clazz) throws IllegalAccessException, InstantiationException, JSONException {
        return parseJSON(jsonObject, clazz.newInstance());
    }

    /**
     * Only fields declared on the entity's own class are scanned, not inherited ones. set is
     * called without setAccessible, so the fields must already be accessible. Collection fields
     * must hold non-null lists, because they are appended to rather than replaced.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJSON(JSONObject jsonObject, T entity) throws IllegalAccessException, InstantiationException, JSONException {
        Class cls = entity.getClass();
        Field[] fields = cls.getDeclaredFields();

        fieldsLoop:
        for (Field field : fields) {
            if (field.isAnnotationPresent(JsonField.class)) {
                Class<?> fieldClass = field.getType();
                JsonField annotation = field.getAnnotation(JsonField.class);
                String path = annotation.path();
                String attribute = annotation.key();

                // An empty path reads the key straight from this object. A missing key or a JSON
                // null leaves the field's current value untouched.
                if (path.equals("")) {
                    if (!jsonObject.isNull(attribute)) {
                        field.set(entity, getFieldValue(jsonObject, attribute, fieldClass));
                    }
                } else {
                    // For path "a/b" and key "c", the value is taken from json.a.b.c. A path of
                    // "/" splits to an empty array, so that field is skipped.
                    String[] result = path.split("/");
                    if (result.length != 0) {
                        // A missing first segment, like any later broken segment, only skips this
                        // field.
                        Object object = jsonObject.opt(result[0]);
                        if (object instanceof JSONObject) {
                            JSONObject innerJson = jsonObject.getJSONObject(result[0]);
                            for (int i = 1; i < result.length; i++) {
                                // the path is broken, skip this field
                                if (innerJson.isNull(result[i]) || !(innerJson.get(result[i]) instanceof JSONObject)) {
                                    continue fieldsLoop;
                                }
                                innerJson = innerJson.getJSONObject(result[i]);
                            }

                            // Unlike the empty-path branch, this one also skips a value whose text
                            // form is empty, such as "".
                            if (!innerJson.isNull(attribute) && !innerJson.opt(attribute).toString().isEmpty()) {
                                field.set(entity, getFieldValue(innerJson, attribute, fieldClass));
                            }
                        }
                    }
                }
            } else if (field.isAnnotationPresent(JsonCollection.class)) {
                // Parsed items are appended to the list already in the field, so parsing twice
                // into the same entity doubles them. A missing key leaves the list as it is.
                List<ProductDetailsItem> list = (List<ProductDetailsItem>) field.get(entity);
                JsonCollection annotation = field.getAnnotation(JsonCollection.class);
                if (jsonObject.has(annotation.key())) {
                    JSONArray jsonArray = jsonObject.getJSONArray(annotation.key());
                    ArrayList<? extends ProductDetailsItem> items = parseJSONArray(jsonArray, annotation.clazz());
                    list.addAll(items);
                }

            } else if (field.isAnnotationPresent(ProductDetailsItemsList.class)) {
                List<ProductDetailsItem> list = (List<ProductDetailsItem>) field.get(entity);
                Config config = Config.getInstance(null);
                // Keys are tried in the order Config returns them. Each present key's object
                // becomes one item, and absent keys are skipped.
                String[] listItems = config.getProductDetails();
                for (String item : listItems) {
                    if (jsonObject.has(item)) {
                        ProductDetailsItem detailsItem = parseJSON(jsonObject.getJSONObject(item), ProductDetailsItem.class);
                        list.add(detailsItem);
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Fields must be reference types: Class.cast on a primitive class such as int rejects every
     * non-null value. A value of another runtime type also throws ClassCastException, such as a
     * JSON number bound to a String field.
     */
    private static Object getFieldValue(JSONObject innerJson, String attributeName, Class fieldClass) throws JSONException, IllegalAccessException, InstantiationException {
        Object object = getJSONValue(innerJson, attributeName, fieldClass);
        return fieldClass.cast(object);
    }

    private static <T> Object getJSONValue(JSONObject jsonObject, String attribute, Class<T> clazz) throws JSONException, InstantiationException, IllegalAccessException {
        Object object = null;

        // Long and Integer fields use getLong and getInt, which also convert numeric strings such
        // as "42".
        if (clazz.getName().equals(Long.class.getName())) {
            object = jsonObject.getLong(attribute);
        } else if (clazz.getName().equals(Integer.class.getName())) {
            object = jsonObject.getInt(attribute);
        } else {
            object = jsonObject.get(attribute);
            // A JSON array fills an array field whose element type is the field's component type.
            // Object elements are parsed recursively and other elements are stored as they are.
            // The field must be an array type for getComponentType to give a class.
            if (object instanceof JSONArray) {
                Class<?> componentClass = clazz.getComponentType();
                JSONArray array = (JSONArray) object;
                Object[] objects = (Object[]) Array.newInstance(componentClass, array.length());
                for (int i = 0; i < objects.length; i++) {
                    if (array.get(i) instanceof JSONObject) {
                        objects[i] = parseJSON((JSONObject) array.get(i), componentClass);
                    } else {
                        objects[i] = array.get(i);
                    }
                }
                return objects;
            } else if (object instanceof String) {
                // A string bound for a field that is not a String becomes an Integer when it
                // parses, so "7" for an Object field yields 7. Text that does not parse falls
                // through as the original String.
                if (!clazz.getName().equals(String.class.getName())) {
                    Integer value = tryParse((String) object);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }

        return object;
    }

    /**
     * Parses a top-level array of objects. The first error ends the loop, and the items parsed so
     * far are returned, so the result may be partial but is never null.
     */
    public static <T> ArrayList<T> parseJSONArray(String jsonString, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                T entity = parseJSON(jsonObject, clazz);
                list.add(entity);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            L.e("parseJSON IllegalAccessException");
        } catch (InstantiationException e) {
            e.printStackTrace();
            L.e("parseJSON InstantiationException");
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("parseJSON JSONException");
        }
        return list;
    }

    /**
     * Runs the same loop over an array that is already parsed, creating elements of a subtype of
     * T. JsonCollection fields go through here.
     */
    public static <T> ArrayList<T> parseJSONArray(JSONArray jsonArray, Class<? extends T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                T entity = parseJSON(jsonObject, clazz);
                list.add(entity);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            L.e("parseJSON IllegalAccessException");
        } catch (InstantiationException e) {
            e.printStackTrace();
            L.e("parseJSON InstantiationException");
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("parseJSON JSONException " + e.toString());
        }
        return list;
    }

    /**
     * Returns null instead of throwing: "12" gives 12, while "3.5", "9999999999" and null all give
     * null.
     */
    public static Integer tryParse(String text) {
        Integer value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            L.e("tryParse NumberFormatException");
            value = null;
        }
        return value;
    }

}
