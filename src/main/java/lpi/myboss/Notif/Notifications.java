package lpi.myboss.Notif;

/** The drawers' "Notifikasi" entry: the same list of stored notifications as NotifList. */
public class Notifications extends NotifList {
}
