/*
 * A service with no hooks of its own; every lifecycle step falls to Service's empty defaults.
 */
package com.gallador.cocoskit.services.aws;

import com.gallador.ogk.Service;

public class S3InterfaceService extends Service {
}
