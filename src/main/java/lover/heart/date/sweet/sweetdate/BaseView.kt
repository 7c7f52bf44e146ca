/*
 * Empty marker interface that AuthorView extends.
 */
package lover.heart.date.sweet.sweetdate

interface BaseView
