// Stand-in for the outside email service API's email list model.
package com.syratec.services.email.api.models;

import java.util.List;

public class ListEmailsResponse {
    private List<Email> items;

    public List<Email> getItems() {
        return items;
    }

    public void setItems(List<Email> items) {
        this.items = items;
    }
}
