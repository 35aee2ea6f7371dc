// Stand-in for the outside foundation library's domain DAO: reads domain, features and metadata of the VCC database.
package com.syratec.foundation.farm_manager.domain;

import com.syratec.foundation.db.DBContext;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.db.Query;
import com.syratec.foundation.db.data.EntityType;

import java.util.HashSet;
import java.util.Set;

public class DomainDAO {
    private static final Query DOMAINS_WITH_FEATURES = new Query.Builder("domainsWithFeatures")
            .sql("SELECT DISTINCT domain_id FROM features").entityType(EntityType.VCC_DB).build();
    private static final Query DOMAINS_OF_TEXT_FARM = new Query.Builder("domainsOfTextFarm")
            .sql("SELECT id, name, enabled FROM domain WHERE text_farm_id = :farmId").entityType(EntityType.VCC_DB).build();
    private static final Query ACTIVE_DC_METADATA = new Query.Builder("activeDcMetadata")
            .sql("SELECT api_host_url FROM metadata WHERE domain_id = :domainId AND active").entityType(EntityType.VCC_DB).build();

    private final F9DBAccess f9DBAccess;

    public DomainDAO(F9DBAccess f9DBAccess) {
        this.f9DBAccess = f9DBAccess;
    }

    /**
     * One entry per domain that has at least one feature.
     */
    public Set<DomainFeatures> loadDomainsFeatures() {
        return f9DBAccess.execute(new DBContext(), entity -> {
            Set<DomainFeatures> features = new HashSet<>();
            entity.simpleSelect(DOMAINS_WITH_FEATURES, row -> features.add(new DomainFeatures(row.getLong("domain_id"))));
            return features;
        });
    }

    /**
     * The domains assigned to the text farm; with readEnabled their enabled flag is read too,
     * otherwise getEnabled() stays null.
     */
    public Set<Domain> getDomainsAssignedToTextFarm(long farmId, boolean readEnabled) {
        return f9DBAccess.execute(new DBContext(), entity -> {
            Set<Domain> domains = new HashSet<>();
            entity.select(DOMAINS_OF_TEXT_FARM, "farmId", farmId, row -> {
                Domain domain = new Domain();
                domain.setId(row.getLong("id"));
                domain.setName(row.getString("name"));
                if (readEnabled) {
                    domain.setEnabled(row.getBoolean("enabled"));
                }
                domains.add(domain);
            });
            return domains;
        });
    }

    /**
     * The metadata of the domain's active data center; its apiHostUrl is null when there is none.
     */
    public DomainMetadata getDomainActiveDCMetadata(long domainId) {
        return f9DBAccess.execute(new DBContext(domainId), entity -> {
            String[] apiHostUrl = new String[1];
            entity.select(ACTIVE_DC_METADATA, "domainId", domainId, row -> apiHostUrl[0] = row.getString("api_host_url"));
            return new DomainMetadata(apiHostUrl[0]);
        });
    }
}
