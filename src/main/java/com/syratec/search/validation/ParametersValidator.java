/*
 * Checks request objects by reflection against their field annotations: one method rejects any
 * NotEmptyParameter field left null, the other requires each non-null OptionalParameterOfValues
 * field to match one of its annotation's listed values. Both look up fields on the instance's
 * runtime class and throw on the first failing field.
 */
package com.syratec.search.validation;

import com.syratec.search.annotations.NotEmptyParameter;
import com.syratec.search.annotations.OptionalParameterOfValues;
import com.syratec.search.exceptions.NotFoundSearchParameterInBody;
import com.syratec.search.exceptions.WrongSearchParameterInBody;
import com.syratec.search.utils.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ParametersValidator {

    public void validateNotNullParameters(Object objectInstance)
            throws IllegalAccessException, NotFoundSearchParameterInBody {
        List<Field> mandatoryFieldsOfRequest = Utils.getAllFieldsWithAnnotation(objectInstance.getClass(),
                NotEmptyParameter.class);
        for (Field field : mandatoryFieldsOfRequest) {
            // Lets private fields be read; otherwise field.get throws IllegalAccessException.
            field.setAccessible(true);
            Object value = field.get(objectInstance);
            if (value == null) {
                throw new NotFoundSearchParameterInBody(field.getName());
            }
        }
    }

    public void validateParameterValues(Object objectInstance)
            throws IllegalAccessException, WrongSearchParameterInBody {
        List<Field> fields = Utils.getAllFieldsWithAnnotation(objectInstance.getClass(),
                OptionalParameterOfValues.class);
        for (Field field : fields) {
            OptionalParameterOfValues optionalParameterOfValues = field.getAnnotation(OptionalParameterOfValues.class);
            field.setAccessible(true);
            Object fieldValue = field.get(objectInstance);
            // An absent optional field passes, so only supplied values are checked.
            if (fieldValue == null) {
                continue;
            }

            String[] values = optionalParameterOfValues.values();
            boolean found = false;
            for (String value : values) {
                // Matching uses the value's text and is case-sensitive, so an Integer 5 matches
                // "5" but "ASC" does not match "asc".
                if (fieldValue.toString().equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // With values {"asc","desc"} the message ends in values[[asc, desc]], since
                // Arrays.toString adds its own brackets.
                throw new WrongSearchParameterInBody(String.format("Field '%s' must have one of values[%s]", field.getName(), Arrays.toString(values)));
            }
        }
    }
}
