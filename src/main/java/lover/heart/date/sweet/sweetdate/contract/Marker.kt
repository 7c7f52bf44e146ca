/*
 * Member-less interface that types can implement to share a common supertype.
 */
package lover.heart.date.sweet.sweetdate.contract

interface Marker
