// Stand-in for the outside email service API's contact model.
package com.syratec.services.email.api.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A recipient; read from JSON as a LegacyUserContact.
 */
@JsonDeserialize(as = LegacyUserContact.class)
public interface Contact {
}
