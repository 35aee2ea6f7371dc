/*
 * Holds one domain's cluster name, URL, user, password and index. equals and hashCode cover all
 * five fields through Objects, so null fields match null, and configs that differ only in the
 * password are unequal and nearly always hash apart.
 */
package com.syratec.search.model;

import java.util.Objects;

/**
 * A domain's Elasticsearch settings. Equal settings give equal configs and hashes, since the
 * hash names the domain's Camel component. A config built from the settings is enabled.
 */
public class ElasticConfig {
    private String elasticCluster;
    /**
     * Part of equals and hashCode but left out of toString, so logging a config does not print it.
     */
    private String elasticPassword;
    private String elasticUrl;
    private String elasticUser;
    private String elasticIndex;

    public String getElasticCluster() {
        return elasticCluster;
    }

    public void setElasticCluster(String elasticCluster) {
        this.elasticCluster = elasticCluster;
    }

    public String getElasticPassword() {
        return elasticPassword;
    }

    public void setElasticPassword(String elasticPassword) {
        this.elasticPassword = elasticPassword;
    }

    public String getElasticUrl() {
        return elasticUrl;
    }

    public void setElasticUrl(String elasticUrl) {
        this.elasticUrl = elasticUrl;
    }

    public String getElasticUser() {
        return elasticUser;
    }

    public void setElasticUser(String elasticUser) {
        this.elasticUser = elasticUser;
    }

    public String getElasticIndex() {
        return elasticIndex;
    }

    public void setElasticIndex(String elasticIndex) {
        this.elasticIndex = elasticIndex;
    }

    /**
     * Returns true regardless of the fields, even when all of them are null.
     */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses; null is never an instance, so equals(null) is false.
        if (!(o instanceof ElasticConfig)) {
            return false;
        }
        ElasticConfig other = (ElasticConfig) o;
        return Objects.equals(elasticCluster, other.elasticCluster) && Objects.equals(elasticPassword, other.elasticPassword)
                && Objects.equals(elasticUrl, other.elasticUrl) && Objects.equals(elasticUser, other.elasticUser)
                && Objects.equals(elasticIndex, other.elasticIndex);
    }

    @Override
    public int hashCode() {
        // The fields are mutable: changing one after the hash has been used, as a map key or in a
        // component name, gives a different hash.
        return Objects.hash(elasticCluster, elasticPassword, elasticUrl, elasticUser, elasticIndex);
    }

    @Override
    public String toString() {
        return "ElasticConfig [elasticCluster=" + elasticCluster + ", elasticUrl=" + elasticUrl + ", elasticUser="
                + elasticUser + ", elasticIndex=" + elasticIndex + "]";
    }
}
