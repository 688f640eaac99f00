package cz.pritanex.pritanex.model;

/**
 * The content sections whose name the API takes as its "section" parameter.
 */
public enum Section {
    GALLERY("gallery"),
    BLOG("blog");

    private final String name;

    Section(String name) {
        this.name = name;
    }

    /** The section's API name, e.g. "gallery". */
    public String getName() {
        return name;
    }
}
