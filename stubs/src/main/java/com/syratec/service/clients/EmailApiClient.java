// Stand-in for the outside email service client: reads emails stored in a local folder.
package com.syratec.service.clients;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.email.util.Utilities;
import com.syratec.services.email.api.models.Attachment;
import com.syratec.services.email.api.models.ContentUris;
import com.syratec.services.email.api.models.FullEmail;
import com.syratec.services.email.api.models.ListEmailsResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads emails from the folder app.services.email.store.path (default stubs/run/emails):
 * <pre>
 * &lt;root&gt;/&lt;domainId&gt;/&lt;emailId&gt;/email.json                        FullEmail JSON
 * &lt;root&gt;/&lt;domainId&gt;/&lt;emailId&gt;/attachments/&lt;attachmentId&gt;.json  Attachment JSON ({"fileName":..})
 * &lt;root&gt;/&lt;domainId&gt;/&lt;emailId&gt;/contents/&lt;contentType&gt;            content text (UTF-8); in the file name every
 *                                                          character but letters, digits, '.' and '-' is '_' (text/html: text_html)
 * &lt;root&gt;/&lt;domainId&gt;/interactions/&lt;interactionId&gt;.json           ListEmailsResponse JSON ({"items":[{"id":..},..]})
 * </pre>
 * A missing file throws FileNotFoundException. Also sets the compatibility mode
 * (app.services.email.compatibilityMode, default true) in Utilities.
 */
@Component
public class EmailApiClient {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Path root;

    public EmailApiClient(@Value("${app.services.email.store.path:stubs/run/emails}") String root,
                          @Value("${app.services.email.compatibilityMode:true}") boolean compatibilityMode) {
        this.root = Paths.get(root);
        Utilities.setCompatibilityModeEnabled(compatibilityMode);
    }

    /**
     * The flag is not used by the stand-in.
     */
    public FullEmail retrieveFullEmail(String domainId, String emailId, boolean flag) throws IOException {
        return MAPPER.readValue(root.resolve(domainId).resolve(emailId).resolve("email.json").toFile(), FullEmail.class);
    }

    public Attachment retrieveEmailAttachment(String domainId, String emailId, String attachmentId) throws IOException {
        return MAPPER.readValue(root.resolve(domainId).resolve(emailId).resolve("attachments").resolve(attachmentId + ".json").toFile(),
                Attachment.class);
    }

    public ContentUris retrieveEmailContentUris(String domainId, String emailId, String contentType) throws IOException {
        Path content = root.resolve(domainId).resolve(emailId).resolve("contents").resolve(contentType.replaceAll("[^A-Za-z0-9.-]", "_"));
        if (!Files.isRegularFile(content)) {
            throw new FileNotFoundException(content.toString());
        }
        ContentUris uris = new ContentUris();
        uris.setUri(content.toUri().toString());
        return uris;
    }

    public String downloadEmailContent(String uri) throws IOException {
        return Files.readString(Paths.get(URI.create(uri)));
    }

    public ListEmailsResponse listEmail(String domainId, String interactionId) throws IOException {
        return MAPPER.readValue(root.resolve(domainId).resolve("interactions").resolve(interactionId + ".json").toFile(),
                ListEmailsResponse.class);
    }
}
