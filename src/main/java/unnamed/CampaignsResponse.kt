package unnamed

/** The fleet's campaigns for the driver. */
class CampaignsResponse
