/*
 * Builds the card-entry object graph by hand: createCardInputFormatter returns a CardFormViewModel
 * made from a CardRepository, a CardValidator for the given date, a CardTypeDetector and a logger.
 * The repository in turn wraps a CardRemoteDataSource. Environment, public key and log level pass
 * down unchanged through each level, and dispatchers, loggers and the HTTP client come from
 * ServiceLocator.
 */
package card.factory

import card.input.CardTypeDetector
import card.input.CardValidator
import config.Environment
import config.LogLevel
import data.CardRemoteDataSource
import data.CardRepository
import di.ServiceLocator
import presentation.CardFormViewModel
import java.util.Calendar

object CardFactory {

    /**
     * The Calendar goes to the validator as is, and CardValidator.isNotExpired rewrites its
     * fields, so callers should not reuse it elsewhere.
     */
    fun createDateValidator(date: Calendar): CardValidator =
            CardValidator(today = date)

    fun createCardTypeDetector(): CardTypeDetector = CardTypeDetector()

    /**
     * Each call creates new instances at every level, apart from what ServiceLocator hands back.
     */
    fun createCardInputFormatter(
            environment: Environment,
            clientPublicKey: String,
            logLevel: LogLevel,
            date: Calendar,
    ): CardFormViewModel =
            CardFormViewModel(
                createCardNumberFormatter(environment, clientPublicKey, logLevel),
                createDateValidator(date),
                createCardTypeDetector(),
                ServiceLocator.logger(logLevel),
            )

    fun createCardNumberFormatter(
            environment: Environment,
            clientPublicKey: String,
            logLevel: LogLevel,
    ): CardRepository =
            CardRepository(
                ServiceLocator.dispatcher(),
                createExpiryFormatter(
                    environment = environment,
                    clientPublicKey = clientPublicKey,
                    logLevel = logLevel,
                ),
                ServiceLocator.logger(logLevel),
            )

    fun createExpiryFormatter(
            environment: Environment,
            clientPublicKey: String,
            logLevel: LogLevel,
    ): CardRemoteDataSource =
            CardRemoteDataSource(
                environment,
                clientPublicKey,
                ServiceLocator.dispatcher(),
                ServiceLocator.httpClient(logLevel),
            )
}
