/*
 * Prints a message object as indented protobuf-style text by reflecting over its methods. print
 * gathers its set, has and get methods and walks the getters in name order. It classifies each as
 * a repeated, map or singular field and decides whether to print it. printField writes one named
 * value and recurses for lists, maps, nested messages and map entries, adding two spaces of indent
 * per level. Unknown fields are printed last under their field numbers.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormatPrinter {
   /**
    * An 80-space buffer that appendIndent copies from, filled by the static block.
    */
   public static final char[] INDENT_SPACES = new char[80];

   static {
      Arrays.fill(INDENT_SPACES, ' ');
   }

   public static void appendIndent(int indent, StringBuilder output) {
      int remaining = indent;

      while(remaining > 0) {
         // The chunk is the smaller of 80 and what remains. An indent of 100 appends 80 spaces
         // and then 20.
         int amount = Math.min(INDENT_SPACES.length, remaining);

         output.append(INDENT_SPACES, 0, amount);
         remaining -= amount;
      }

   }

   public static void printField(StringBuilder output, int indent, String name, Object value) {
      // A list prints each element as its own line under the same name, the way repeated fields
      // appear.
      if (value instanceof List) {
         for (Object item : (List)value) {
            printField(output, indent, name, item);
         }
      } else if (value instanceof Map) {
         for (Object entry : ((Map)value).entrySet()) {
            printField(output, indent, name, entry);
         }
      } else {
         output.append('\n');
         appendIndent(indent, output);
         if (!name.isEmpty()) {
            // camelCase field name to snake_case
            StringBuilder snakeCase = new StringBuilder();
            // Lowercases the first letter and puts an underscore before every later capital:
            // fooBar becomes foo_bar and URL becomes u_r_l. An empty name is left as it is.
            char c = name.charAt(0);
            snakeCase.append(Character.toLowerCase(c));
            int j = 1;

            for(int length = name.length(); j < length; ++j) {
               c = name.charAt(j);
               if (Character.isUpperCase(c)) {
                  snakeCase.append("_");
               }

               snakeCase.append(Character.toLowerCase(c));
            }

            name = snakeCase.toString();
         }

         output.append(name);
         if (value instanceof String) {
            output.append(": \"");
            String text = (String)value;
            // Strings are escaped as their UTF-8 bytes, the same way as ByteString values.
            ByteString bytes = new ByteString(text.getBytes(Charsets.UTF_8));
            output.append(BrowserSupport.escapeBytes(bytes));
            output.append('"');
         } else if (value instanceof ByteString) {
            output.append(": \"");
            output.append(BrowserSupport.escapeBytes((ByteString)value));
            output.append('"');
         } else if (value instanceof Message) {
            // A nested message opens a block, prints its fields two spaces deeper, and closes the
            // brace on its own line at the current indent.
            output.append(" {");
            print((Message)value, output, indent + 2);
            output.append("\n");
            appendIndent(indent, output);
            output.append("}");
         } else if (value instanceof Map.Entry) {
            output.append(" {");
            Map.Entry entry = (Map.Entry)value;
            // A map entry prints as a block holding a key field and a value field.
            printField(output, indent + 2, "key", entry.getKey());
            printField(output, indent + 2, "value", entry.getValue());
            output.append("\n");
            appendIndent(indent, output);
            output.append("}");
         } else {
            output.append(": ");
            output.append(value);
         }
      }

   }

   public static void print(Message message, StringBuilder output, int indent) {
      Set<String> setterMethods = new HashSet<>();
      Map<String, Method> hazzerMethods = new HashMap<>();
      TreeMap<String, Method> getterMethods = new TreeMap<>();
      Method[] methods = message.getClass().getDeclaredMethods();

      for (Method method : methods) {
         // Only instance methods whose names have at least three characters are considered.
         // Setters are recorded by name alone, while has and get methods must be public and take
         // no arguments.
         if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
            if (method.getName().startsWith("set")) {
               setterMethods.add(method.getName());
            } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
               if (method.getName().startsWith("has")) {
                  hazzerMethods.put(method.getName(), method);
               } else if (method.getName().startsWith("get")) {
                  getterMethods.put(method.getName(), method);
               }
            }
         }
      }

      // The TreeMap sorts the getters by name, so fields print in alphabetical order rather than
      // declaration order.
      for (Map.Entry<String, Method> entry : getterMethods.entrySet()) {
         String suffix = entry.getKey().substring(3);
         // getFooList returning a List prints as repeated field foo. A bare getList, and getters
         // ending in OrBuilderList, are not treated as lists here.
         if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
            Method getter = entry.getValue();
            if (getter != null && getter.getReturnType().equals(List.class)) {
               printField(output, indent, suffix.substring(0, suffix.length() - 4), Message.invokeGetter(getter, message));
               continue;
            }
         }
         // getFooMap returning a Map prints as map field foo, but only if the getter is public and
         // not deprecated.
         if (suffix.endsWith("Map") && !suffix.equals("Map")) {
            Method getter = entry.getValue();
            if (getter != null && getter.getReturnType().equals(Map.class)
                  && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
               printField(output, indent, suffix.substring(0, suffix.length() - 3), Message.invokeGetter(getter, message));
               continue;
            }
         }
         // A getter is skipped unless a setter with the same suffix exists. getFooBytes is also
         // skipped when getFoo exists, so a string field is not printed a second time as bytes.
         if (!setterMethods.contains("set".concat(suffix))
               || suffix.endsWith("Bytes") && getterMethods.containsKey("get".concat(suffix.substring(0, suffix.length() - 5)))) {
            continue;
         }

         Method getter = entry.getValue();
         Method hazzer = hazzerMethods.get("has".concat(suffix));
         if (getter != null) {
            Object value = Message.invokeGetter(getter, message);
            boolean print;
            // With a has-method, that method alone decides whether the field prints.
            if (hazzer == null) {
               // without a has-method, a field holding its default value is skipped
               print = true;
               boolean isDefault;
               if (value instanceof Boolean) {
                  isDefault = !(Boolean) value;
               } else if (value instanceof Integer) {
                  isDefault = (Integer) value == 0;
               } else if (value instanceof Float) {
                  // Floats and doubles are compared by raw bits, so 0.0 is skipped but -0.0 is
                  // printed.
                  isDefault = Float.floatToRawIntBits((Float) value) == 0;
               } else if (value instanceof Double) {
                  isDefault = Double.doubleToRawLongBits((Double) value) == 0L;
               } else if (value instanceof String) {
                  isDefault = value.equals("");
               } else if (value instanceof ByteString) {
                  isDefault = value.equals(ByteString.EMPTY);
               } else if (value instanceof MessageLite) {
                  // A nested message counts as default only when it is the very instance returned
                  // by invokeMethod(6).
                  isDefault = value == ((Message) value).invokeMethod(6);
               } else if (value instanceof Enum) {
                  isDefault = ((Enum) value).ordinal() == 0;
               } else {
                  // Values of any type not listed above are treated as non-default and are
                  // printed.
                  isDefault = false;
               }
               if (isDefault) {
                  print = false;
               }
            } else {
               print = (Boolean) Message.invokeGetter(hazzer, message);
            }

            if (print) {
               printField(output, indent, suffix, value);
            }
         }
      }

      UnknownFieldSet unknownFields = message.unknownFields;
      if (unknownFields != null) {
         for (int i = 0; i < unknownFields.count; ++i) {
            // The low three bits of a tag are dropped to get the field number: tag 18 prints as
            // field 2.
            printField(output, indent, String.valueOf(unknownFields.tags[i] >>> 3), unknownFields.values[i]);
         }
      }
   }
}
