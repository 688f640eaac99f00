/*
 * Holds one link row pairing a blog post id with a language id, plus the row's own id. All three
 * are boxed, so each can be null.
 */
package cz.pritanex.pritanex.model;



/**
 * Join entity (table JOIN_BLOG_ITEM_WITH_LANGUAGES) of the languages of a blog post.
 */
public class JoinBlogItemWithLanguages {

    private Long id;
    private Long blogId;
    private Long languageId;

    public JoinBlogItemWithLanguages() {
    }

    public JoinBlogItemWithLanguages(Long id, Long blogId, Long languageId) {
        this.id = id;
        this.blogId = blogId;
        this.languageId = languageId;
    }

    /**
     * Leaves id null, which JoinBlogItemWithLanguagesDao.hasKey reads as not yet stored, so
     * inserting it lets the database assign the row id.
     */
    public JoinBlogItemWithLanguages(Long blogId, Long languageId) {
        this.blogId = blogId;
        this.languageId = languageId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlogId() {
        return this.blogId;
    }

    public void setBlogId(Long blogId) {
        this.blogId = blogId;
    }

    public Long getLanguageId() {
        return this.languageId;
    }

    public void setLanguageId(Long languageId) {
        this.languageId = languageId;
    }
}
