/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: the answer to a user query,
 * which the project never asks; it is here because the purchasing listener receives it.
 */
package com.amazon.device.iap.model;

/**
 * Empty here; Amazon's carries the request status and user data.
 */
public final class UserDataResponse {
}
