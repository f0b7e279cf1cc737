/*
 * Holds a main and an optional secondary URL string. The setters turn empty strings into null, so
 * absence has one form. all() returns one or two entries, and equals and hashCode compare both
 * fields null-safely.
 */
package ru.jalvitia.konvent.db.model;

public class Urls {
    private String main;
    private String secondary;

    /**
     * Leaves both URLs null.
     */
    public Urls() {
    }

    /**
     * Goes through the setters so empty arguments are stored as null.
     */
    public Urls(String main, String secondary) {
        setMain(main);
        setSecondary(secondary);
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        if (main != null && main.length() == 0) {
            main = null;
        }
        this.main = main;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        if (secondary != null && secondary.length() == 0) {
            secondary = null;
        }
        this.secondary = secondary;
    }

    /**
     * Main is included even when null: new Urls("", "b").all() gives [null, "b"].
     */
    public String[] all() {
        if (secondary == null || secondary.length() == 0) {
            return new String[]{main};
        } else {
            return new String[]{main, secondary};
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Urls)) return false;
        Urls urls = (Urls) o;
        // Two null fields count as equal.
        return (main == urls.main || (main != null && main.equals(urls.main))) &&
                (secondary == urls.secondary || (secondary != null && secondary.equals(urls.secondary)));
    }

    @Override
    public int hashCode() {
        // Combines both fields with factor 31, matching the fields equals compares.
        int result = main != null ? main.hashCode() : 0;
        result = 31 * result + (secondary != null ? secondary.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Urls{");
        sb.append(main).append(", ");
        sb.append(secondary).append('}');
        return sb.toString();
    }
}
