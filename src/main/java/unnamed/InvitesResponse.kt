package unnamed

/** The driver's referral invites. */
class InvitesResponse
